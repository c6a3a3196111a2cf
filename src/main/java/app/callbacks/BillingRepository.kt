package app.callbacks

import app.callbacks2.EventStore

/** Reads the stored events to upload from [api] and counts what is dropped in [metrics]. */
class BillingRepository(val api: EventStore, val metrics: EventStore)
