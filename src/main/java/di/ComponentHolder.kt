package di

/**
 * The graph that RenleraInitializer2 built last, for the code that the graph itself doesn't make.
 */
internal object ComponentHolder {
    /**
     * Reading this before a graph is set throws UninitializedPropertyAccessException.
     */
    lateinit var component: RenleraComponent
}
