package app.events

/** Something that happened, handed to each [EventListener]. */
interface Event
