package app.callbacks

import app.callbacks2.EventStore

/** Reads the stored events to upload from [eventStore] and counts what is dropped in [metrics]. */
class BillingRepository(val eventStore: EventStore, val metrics: EventStore)
