/*
 * Holds two flags, with visible defaulting to true and locked defaulting to false.
 */
package fr.alvatro.vibeandseek.model

data class FieldAccess(
    val visible: Boolean = true,
    val locked: Boolean = false
)
