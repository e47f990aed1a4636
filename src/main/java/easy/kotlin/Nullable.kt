package easy.kotlin

/** The value itself, or [default] when it is null. */
infix fun <T> T?.orDefault(default: T): T = this ?: default

fun Int?.orDefault(): Int = this ?: 0
