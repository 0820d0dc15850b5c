package app.common

/** A part of the app that is shared as one instance (see app.state.SharedInstances). */
interface Component
