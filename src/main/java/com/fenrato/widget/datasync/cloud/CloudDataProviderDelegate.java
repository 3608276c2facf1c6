/*
 * Declares a data source's title, content URI and remove-all call.
 */
package com.fenrato.widget.datasync.cloud;

import java.net.URI;

public interface CloudDataProviderDelegate {

    public String getTitle();

    public URI contentURL();

    public void removeAllData();
}
