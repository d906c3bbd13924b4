/*
 * Builds a fixed panel layout whenever the screen's callback runs. The TriggerAction in callbacks
 * calls createPanel, which asks WidgetBuilder for a widget and hands it PanelLayoutBuilder. That
 * configurer sizes the parent, adds a background and builds a nested widget through
 * ListConfigurer, which adds a 12-row Rasterizer. Each size, padding and data source is passed as
 * a function object whose invoke delegates to a named getter, so the builders receive suppliers
 * rather than plain values. None of these classes hold mutable fields, and each callback run
 * repeats the whole build.
 */
package unnamed

import com.fenrobex.draw.widget.components.Background
import com.fenrobex.draw.widget.components.Rasterizer

class WidgetScreen : CustomInterface() {

    /**
     * Holds one TriggerAction, created once per screen instance; it is the only path in this class
     * that reaches createPanel.
     */
    override val callbacks: List<() -> Unit> = listOf(TriggerAction())

    private fun createPanel() {
        WidgetBuilder.buildWidget(60000, 180, 348, true, configure = PanelLayoutBuilder)
    }

    /**
     * Declared inner so it carries the enclosing WidgetScreen and can call its private
     * createPanel; invoke and rebuild both lead to the same build.
     */
    private inner class TriggerAction: () -> Unit {

        override fun invoke() {
            rebuild()
        }

        fun rebuild() {
            createPanel()
        }
    }

    /**
     * A singleton reused on every build; because it implements the function type, it can be passed
     * directly as the configure argument.
     */
    private object PanelLayoutBuilder: (ParentWidget) -> Unit {
        override fun invoke(parent: ParentWidget) = configure(parent)

        fun configure(parent: ParentWidget) {
            parent.setDimensionsProvider(SizeProvider)
            Background.addBackground(parent, BackgroundConfigurer)
            // The nested widget's contents come from ListConfigurer, which sets its insets and
            // adds the rows.
            WidgetBuilder.buildWidget(parent, 155, 266, 600, configure = ListConfigurer)
        }

        private object SizeProvider: () -> Position {
            override fun invoke(): Position = createDimensions()

            fun createDimensions(): Position = Position(250, 200)
        }

        private object BackgroundConfigurer: (Background.BackgroundBuilder) -> Unit {

            override fun invoke(builder: Background.BackgroundBuilder) {
                configureBackground(builder)
            }

            /**
             * Only suppliers are registered here; the provider objects below yield width 170,
             * height 280 and padding Position(8, 38).
             */
            fun configureBackground(builder: Background.BackgroundBuilder) {
                builder.setWidthSupplier(PreferredWidthProvider)
                builder.setHeightSupplier(PreferredHeightProvider)
                builder.setPaddingSupplier(PaddingProvider)
            }

            object PreferredWidthProvider : () -> Int {
                override fun invoke(): Int = getPreferredWidth()

                fun getPreferredWidth(): Int = 170
            }

            object PreferredHeightProvider : () -> Int {
                override fun invoke(): Int = getPreferredHeight()

                fun getPreferredHeight(): Int = 280
            }

            object PaddingProvider : () -> Position {
                override fun invoke(): Position = getPadding()

                fun getPadding(): Position = Position(8, 38)
            }
        }

        private object ListConfigurer: (ListContainer) -> Unit {
            override fun invoke(list: ListContainer) {
                configureList(list)
            }

            fun configureList(list: ListContainer) {
                list.setDimensionsProvider(InsetsProvider)
                // The configure argument receives a builder and a row index, which matches
                // RasterizerConfigurer's signature.
                Rasterizer.addRasterizer(list, rows = 12, 1, 0, 50, configure = RasterizerConfigurer)
            }

            object InsetsProvider : () -> Position {
                override fun invoke(): Position = getDimensions()

                /**
                 * Insets for the list container, fixed at Position(0, 45).
                 */
                fun getDimensions(): Position = Position(0, 45)
            }

            object RasterizerConfigurer : (Rasterizer.RasterizerBuilder, Int) -> Unit {
                override fun invoke(builder: Rasterizer.RasterizerBuilder, row: Int) {
                    configureRasterizer(builder, row)
                }

                /**
                 * The row argument is never read, so all 12 rows get identical suppliers: labels
                 * 137 by 48, and buttons 125 wide with Position(16, 2) padding.
                 */
                fun configureRasterizer(builder: Rasterizer.RasterizerBuilder, row: Int) {
                    builder.setLabelWidthSupplier(LabelWidthProvider)
                    builder.setLabelHeightSupplier(LabelHeightProvider)
                    builder.setItemIdsSupplier(ItemIdsProvider)
                    builder.setItemValuesSupplier(ItemValuesProvider)
                    builder.setButtonWidthSupplier(ButtonWidthProvider)
                    builder.setButtonPaddingSupplier(ButtonPaddingProvider)
                }

                object LabelWidthProvider : () -> Int {
                    override fun invoke(): Int = getLabelWidth()

                    fun getLabelWidth(): Int = 137
                }

                object LabelHeightProvider : () -> Int {
                    override fun invoke(): Int = getLabelHeight()

                    fun getLabelHeight(): Int = 48
                }

                object ItemIdsProvider : () -> List<Int> {
                    override fun invoke(): List<Int> = getItemIds()

                    /**
                     * Queries ItemData on every invocation instead of caching a list.
                     */
                    fun getItemIds(): List<Int> = ItemData.itemIds()
                }

                object ItemValuesProvider : () -> List<Int> {
                    override fun invoke(): List<Int> =  getItemValues()

                    /**
                     * Re-queries ItemData on each invocation; ids and values come from two
                     * separate calls.
                     */
                    fun getItemValues(): List<Int> = ItemData.itemValues()
                }

                object ButtonWidthProvider : () -> Int {
                    override fun invoke(): Int = getButtonWidth()

                    fun getButtonWidth(): Int = 125
                }

                object ButtonPaddingProvider : () -> Position {
                    override fun invoke(): Position = getButtonPadding()

                    fun getButtonPadding(): Position = Position(16, 2)
                }
            }

        }
    }
}
