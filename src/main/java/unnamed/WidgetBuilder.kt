package unnamed

/**
 * Builds widgets: each is configured, then recorded in Component and WidgetRegistry.
 */
object WidgetBuilder {

    /**
     * A top widget; flag is kept as the component's flags (1 when set).
     */
    fun buildWidget(id: Int, width: Int, height: Int, flag: Boolean, configure: (ParentWidget) -> Unit): ParentWidget {
        val widget = ParentWidget(id)
        // flags are set only for top widgets; lists and children keep the component's own.
        record(widget, -1, width, height).flags = if (flag) 1 else 0
        configure(widget)
        // Registered after configure, so the definition lists the children the block added.
        WidgetRegistry.register(widget)
        return widget
    }

    /**
     * A list inside parent, with the next id of the parent's tree.
     */
    fun buildWidget(parent: ParentWidget, width: Int, height: Int, scrollHeight: Int, configure: (ListContainer) -> Unit): ListContainer {
        val list = ListContainer(parent.nextId(), scrollHeight, parent)
        parent.children.add(list)
        record(list, parent.id, width, height)
        configure(list)
        WidgetRegistry.register(list)
        return list
    }

    /**
     * Adds a configured child to parent with the next id of the parent's tree.
     */
    fun <T : WidgetBase> addChild(parent: ParentWidget, widget: T, configure: T.() -> Unit): T {
        // The id is set before configure, so the block sees the widget's final id; width and
        // height are recorded as 0.
        widget.id = parent.nextId()
        widget.configure()
        parent.children.add(widget)
        record(widget, parent.id, 0, 0)
        WidgetRegistry.register(widget)
        return widget
    }

    private fun record(widget: WidgetBase, parentId: Int, width: Int, height: Int): Component =
        Component.forId(widget.id).apply {
            id = widget.id
            this.parentId = parentId
            this.width = width
            this.height = height
        }
}
