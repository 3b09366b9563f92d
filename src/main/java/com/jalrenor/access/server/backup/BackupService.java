/*
 * Saves the token store to one file with Java object serialization and loads it back, each step
 * first requiring a logged-in admin. Export writes the list from the store's findAll, a copy taken
 * at that moment, and import hands whatever list it reads to replaceAll, so afterwards the store
 * holds exactly the file's tokens.
 */
package com.jalrenor.access.server.backup;

import com.jalrenor.access.server.db.service.TokenStorageService;
import com.jalrenor.access.server.model.Token;
import com.jalrenor.access.server.services.AuthenticationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Exports the stored tokens to the backup file and imports them back (admin only).
 */
public class BackupService {

    private final AuthenticationService authenticationService;
    private final TokenStorageService tokenStorageService;
    private final File backupFile;

    public BackupService(@Nonnull AuthenticationService authenticationService,
            @Nonnull TokenStorageService tokenStorageService, @Nonnull File backupFile) {
        this.authenticationService = Objects.requireNonNull(authenticationService);
        this.tokenStorageService = Objects.requireNonNull(tokenStorageService);
        this.backupFile = Objects.requireNonNull(backupFile);
    }

    public void exportAccessServer() throws IOException {
        authenticationService.requireAdmin();
        // FileOutputStream truncates the file, so each export overwrites the previous backup.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(backupFile))) {
            out.writeObject(tokenStorageService.findAll());
        }
    }

    /**
     * Replaces the stored tokens with the backup file's.
     */
    @SuppressWarnings("unchecked")
    public void importAccessServer() throws IOException {
        authenticationService.requireAdmin();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(backupFile))) {
            // The cast checks only that the object is a List; element types are not checked here.
            // A missing file raises FileNotFoundException, an IOException, before the store is
            // touched.
            tokenStorageService.replaceAll((List<Token>) in.readObject());
        } catch (ClassNotFoundException e) {
            throw new IOException("Invalid backup file: " + backupFile, e);
        }
    }
}
