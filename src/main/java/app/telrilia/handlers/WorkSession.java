package app.telrilia.handlers;

/**
 * The type of the device screen's session field; no session keeps any state yet.
 */
public final class WorkSession {
}
