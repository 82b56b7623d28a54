package app.translate.render

class NoTranslationException : Exception("No text block was translated")
