package app.crash

/** The native crash reporting part, once it has loaded. */
interface NativeComponent
