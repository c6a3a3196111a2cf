package app.query

/** Names the events that an upload reads from the store. */
interface ProductQuery
