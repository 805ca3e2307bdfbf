package at.jku.gup.gvid;

/**
 * What a Decoder reads its frames from. The decoders that read it are not part of this code, so
 * it holds nothing.
 */
class Connection 
{
}
