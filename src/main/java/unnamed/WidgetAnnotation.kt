package unnamed

/**
 * Marks the widget builders, so that a nested builder block cannot call the outer builder's setters.
 */
@DslMarker
annotation class WidgetAnnotation
