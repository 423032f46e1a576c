/*
 * Checks that SoundPlayingThread lets go of its sound file once it has run: it plays a temporary
 * copy of the new-order sound, waits for the thread to finish, and then looks for that copy among
 * this process's open file descriptors.
 */
package com.norlelix.ui.util;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class SoundPlayingThreadTest {

	/** Played or not (a machine without a sound line cannot), the new-order sound's file is closed after. */
	@Test
	public void theSoundFileIsClosedAfterPlaying() throws Exception {
		File sound = File.createTempFile("new_order", ".wav");
		Files.copy(new File("src/main/resources/sounds/new_order.wav").toPath(), sound.toPath(), StandardCopyOption.REPLACE_EXISTING);
		sound.deleteOnExit();
		SoundPlayingThread thread = new SoundPlayingThread(sound.toURI().toURL());
		thread.start();
		thread.join();
		assertFalse(isOpen(sound.toPath()));
	}

	private static boolean isOpen(Path file) throws IOException {
		// On Linux each entry of /proc/self/fd is a link to a file this process holds open.
		try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
			for (Path descriptor : descriptors) {
				try {
					// The temp path is resolved to its real form so that it can equal a link
					// target.
					if (Files.readSymbolicLink(descriptor).equals(file.toRealPath())) {
						return true;
					}
				} catch (IOException e) {
					// closed while listed
				}
			}
		}
		return false;
	}
}
