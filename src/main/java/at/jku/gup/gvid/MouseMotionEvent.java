package at.jku.gup.gvid;

/**
 * Payload of an Event; nothing in this package reads or writes one yet, so it holds nothing.
 */
class MouseMotionEvent 
{
}
