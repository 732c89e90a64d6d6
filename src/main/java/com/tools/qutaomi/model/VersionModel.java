/*
 * Holds one version record: a version string, title, prompt, download URL, channel id and an int
 * force_update value, with plain accessors and no logic.
 */
package com.tools.qutaomi.model;

public class VersionModel {

    /**
     * A String, so comparing versions as text misorders them: "1.10" sorts before "1.9".
     */
    public String version;
    public String title;
    public int force_update;
    /**
     * Same name and type as ChannelModel.channel_id, so values copy across directly.
     */
    public int channel_id;
    public String prompt;
    public String download_url;

    public int getChannel_id() {
        return channel_id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getForce_update() {
        return force_update;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
