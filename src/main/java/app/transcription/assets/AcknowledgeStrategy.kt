package app.transcription.assets

/** One verification resource handed to a measurement session (kept in order and under a fresh key). */
class AcknowledgeStrategy
