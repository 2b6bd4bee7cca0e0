#!/usr/bin/env bash
# Unpacks each AAR that maven-dependency-plugin copied into TARGET/aars:
#   its classes.jar (and libs/*.jar) into TARGET/classes, its res/ and manifest into TARGET/aar/<name>/.
# aapt v1 rejects <id name="..."/> in values (lifecycle, savedstate): rewritten as <item type="id" .../>.
set -euo pipefail
target=$1
out=$target/aar
stamp=$out/.unpacked
if [ -f "$stamp" ] && [ "$(ls "$target/aars")" = "$(cat "$stamp")" ]; then
  exit 0
fi
rm -rf "$out"
mkdir -p "$out" "$target/classes"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  mkdir -p "$dir"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || [ $? -eq 11 ]
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
done
ls "$target/aars" > "$stamp"
