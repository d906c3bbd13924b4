/*
 * Widget kinds; Text, ListContainer and the rasterizer set theirs in init.
 */
package com.fenrobex.draw.widget

enum class WidgetType {
    CONTAINER,
    LIST,
    BACKGROUND,
    TEXT,
    DECORATION,
    IMAGE,
    RASTERIZER
}
