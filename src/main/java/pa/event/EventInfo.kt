/*
 * An empty class with no fields or behaviour.
 */
package pa.event

class EventInfo
