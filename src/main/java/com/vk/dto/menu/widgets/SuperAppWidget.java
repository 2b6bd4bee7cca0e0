/*
 * Immutable base for menu widgets, holding the type and title that subclasses such as
 * SuperAppWidgetVkPay extend with their own data.
 */
package com.vk.dto.menu.widgets;

/** A widget at the top of the super-app menu. */
public class SuperAppWidget {
    private final String type;
    private final String title;

    public SuperAppWidget(String type, String title) {
        this.type = type;
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
