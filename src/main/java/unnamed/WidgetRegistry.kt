package unnamed

/**
 * Every built widget by id: its definition (children ids and type name) and the widget itself.
 */
object WidgetRegistry {
    val widgets = HashMap<Int, WidgetDefinition>()
    val instances = HashMap<Int, WidgetBase>()

    data class WidgetDefinition(val id: Int, val children: List<Int>, val type: String)

    /**
     * Records a built widget under its id, with the ids of its children if it has any.
     */
    fun register(widget: WidgetBase) {
        // The child ids are copied now, so children added later are missing until the widget is
        // registered again.
        val children = if (widget is ParentWidget) widget.children.map { it.id } else listOf()
        // A widget with no type is stored with the type name "null".
        widgets[widget.id] = WidgetDefinition(widget.id, children, widget.type.toString())
        instances[widget.id] = widget
    }
}
