package at.jku.gup.gvid;

/**
 * Where a Decoder hands on its events. Nothing in this code uses it yet, so it holds nothing.
 */
class Events 
{
}
