package app.services

/** A plug-in that a [ContextService] reports to. */
interface ServicePlugin
