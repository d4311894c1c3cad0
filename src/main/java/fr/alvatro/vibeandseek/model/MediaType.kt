/*
 * Three media kinds, with NONE standing for no media.
 */
package fr.alvatro.vibeandseek.model

enum class MediaType { NONE, IMAGE, VIDEO }
