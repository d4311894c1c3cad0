package fr.alvatro.vibeandseek.model

/**
 * Victory configuration for a template: music and media settings.
 */
data class VictoryConfig(
    val musicUrl: String = "",
    val mediaUrl: String = "",
    val mediaType: MediaType = MediaType.NONE
) {
    companion object {
        // Default victory media
        const val DEFAULT_MUSIC_URL = "https://cdn.creazilla.com/sounds/15537475/victory-victory-victory-sound.mp3"
        const val DEFAULT_MEDIA_URL = "https://images.pexels.com/photos/6534321/pexels-photo-6534321.jpeg"
        val DEFAULT_MEDIA_TYPE = MediaType.IMAGE
    }

    /**
     * Apply default values if not configured
     */
    fun withDefaults(): VictoryConfig {
        // mediaType is decided from this instance's original mediaUrl. Only a blank URL with NONE
        // becomes IMAGE, matching the default image. A custom URL keeps its own type, even NONE.
        return this.copy(
            musicUrl = musicUrl.ifBlank { DEFAULT_MUSIC_URL },
            mediaUrl = mediaUrl.ifBlank { DEFAULT_MEDIA_URL },
            mediaType = if (mediaUrl.isBlank() && mediaType == MediaType.NONE) DEFAULT_MEDIA_TYPE else mediaType
        )
    }
}
