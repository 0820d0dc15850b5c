package app.common

/** An object shared through app.state.SharedInstances; it carries no state of its own yet. */
class Holder
