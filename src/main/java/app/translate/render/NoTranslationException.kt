/*
 * Message-less exception that drawTranslations is expected to throw when translating fails.
 */
package app.translate.render

class NoTranslationException : Exception()
