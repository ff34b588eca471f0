/*
 * Base for a queue holder: keeps the storage directory and converter, while queue stays null until
 * a subclass assigns it.
 */
package com.quaderia.sdk.internal.analytics;

import com.squareup.tape.FileObjectQueue;

import java.io.File;

public abstract class BatchQueueHolder {
    public EventQueueBase queue;
    public File file;
    public FileObjectQueue.Converter fileOptions;

    public BatchQueueHolder(File file, FileObjectQueue.Converter fileOptions) {
        this.file = file;
        this.fileOptions = fileOptions;
    }
}
