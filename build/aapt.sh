#!/usr/bin/env bash
# Links the app's resources with every unpacked AAR's (aapt v1): writes R.java for the app package, each
# library's manifest package and the extra packages (':'-joined) into TARGET/generated-sources/r, the
# resource apk TARGET/app.ap_, and the test_config.properties through which Robolectric finds them.
set -euo pipefail
target=$1 framework=$2 app_package=$3 extra=${4:-}
root=$(pwd)
manifest=$root/src/main/AndroidManifest.xml
gen=$target/generated-sources/r
args=()
[ -d src/main/res ] && args+=(-S src/main/res)
packages=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ] && [ -d "$dir/res" ]; then
    packages+=("$(sed -n -E 's/.*[[:space:]]package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ -n "$extra" ] && packages+=(${extra//:/ })
extra_packages=$(printf '%s\n' "${packages[@]}" | grep -v -x -e '' -e "$app_package" | sort -u | paste -sd:)
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$manifest" "${args[@]}" -I "$framework" \
  --extra-packages "$extra_packages" -J "$gen" -F "$target/app.ap_"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$manifest
android_custom_package=$app_package
PROPS
