package uk.co.dravenix.sambafilemanager.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves local files over HTTP on port 8080 so a cast device can fetch them: the request path is
 * the file's absolute path.
 */
public class FileServer extends NanoHTTPD {

    public FileServer() {
        // Fixed port; URLs that reach this server must use 8080 too.
        super(8080);
    }

    public boolean isRunning() {
        return isAlive();
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The URI is read as an absolute path, e.g. /storage/clip.mp4.
        File file = new File(session.getUri());
        // Missing paths and folders both fail isFile, so both get 404.
        if (!file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        try {
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            // Opening the stream can still fail, e.g. when the file goes after the isFile check.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
