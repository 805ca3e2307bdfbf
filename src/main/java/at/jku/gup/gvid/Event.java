/*
 * Holds one event: a type byte plus one preallocated payload object per event kind, so no payload
 * field starts out null.
 */
package at.jku.gup.gvid;

class Event
{
  byte type;
  ActiveEvent active = new ActiveEvent();
  KeyboardEvent key = new KeyboardEvent();
  MouseMotionEvent motion = new MouseMotionEvent();
  MouseButtonEvent button = new MouseButtonEvent();
  ResizeEvent resize = new ResizeEvent();
  FrameFinishedEvent frame_finished = new FrameFinishedEvent();
  GuiEvent gui = new GuiEvent();
  
  
}
