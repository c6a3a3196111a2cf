package app.info

/** Gives information about the app to the services that report it. */
interface InfoSource
