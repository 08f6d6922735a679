/*
 * Hands a decoded PDF to another app through a content URI rather than a file path, so the viewer
 * needs only a one-off read grant; failures are only logged and callers get no signal.
 */
package com.mellalix.payment.kit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfModule {
    /**
     * Must name a FileProvider whose paths cover the cache directory, otherwise getUriForFile
     * throws IllegalArgumentException, which is caught below.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.mellalix.payment.kit.fileprovider";

    /**
     * Writes the base64 PDF to the cache dir and opens it in a PDF viewer.
     */
    public static void openBase64Pdf(Context context, String base64Pdf) {
        try {
            // Malformed base64 throws IllegalArgumentException here, caught with the other
            // failures below.
            byte[] pdfBytes = Base64.decode(base64Pdf, Base64.DEFAULT);
            // The millisecond timestamp gives each call its own file name; nothing here deletes
            // earlier files.
            File pdfFile = new File(context.getCacheDir(), "payment_" + System.currentTimeMillis() + ".pdf");
            try (FileOutputStream outputStream = new FileOutputStream(pdfFile)) {
                outputStream.write(pdfBytes);
            }
            Uri pdfUri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, pdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pdfUri, "application/pdf");
            // Without this grant the viewer app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (IOException | IllegalArgumentException | ActivityNotFoundException e) {
            android.util.Log.e("PdfModule", "Unable to open PDF", e);
        }
    }
}
