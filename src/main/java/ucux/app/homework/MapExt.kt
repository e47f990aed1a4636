package ucux.app.homework

/** Puts the entries whose value passes [predicate] into [destination], in this map's order, and returns it. */
inline fun <K, V, M : MutableMap<in K, in V>> Map<out K, V>.filterValuesTo(destination: M, predicate: (V) -> Boolean): M {
    for ((key, value) in this) if (predicate(value)) destination[key] = value
    return destination
}
