package com.video.h264;

/** Names the video and audio channels of a stream to stop: the same body as a start request. */
public class LV_V_StopStreamDataRequest extends TLV_V_StreamDataRequest {
}
