/*
 * Wraps a single int channel_id, the same name and type VersionModel carries.
 */
package com.tools.qutaomi.model;

public class ChannelModel {

    public int channel_id;

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }
}
