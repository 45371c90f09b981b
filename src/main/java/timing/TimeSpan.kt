/*
 * Whole seconds truncate toward zero: 1999 ms gives 1.
 */
package timing

@JvmInline
value class TimeSpan(val milliseconds: Long) {
    val wholeSeconds get() = milliseconds / 1000
}
