/*
 * Payload reporting a finished frame's number with its encoding and compression times.
 */
package at.jku.gup.gvid;

class FrameFinishedEvent 
{
  int frame_num;
  int enc_time;
  int comp_time;
}
