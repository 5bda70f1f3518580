package testsupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The tests run in target/work (the surefire working directory). reset() empties it and puts a
 * fresh copy of example/dmconfig.ini there, so every test starts from the README's example.
 */
public final class WorkDir {
    /**
     * The surefire working directory, target/work.
     */
    public static final Path DIR = new File("").getAbsoluteFile().toPath();

    private WorkDir() {
    }

    public static Path reset() throws IOException {
        try (Stream<Path> s = Files.walk(DIR)) {
            // Reverse order puts children before their directory, so each directory is already
            // empty when deleted. DIR itself is kept, and failed deletes are ignored.
            s.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(DIR)).forEach(p -> p.toFile().delete());
        }
        // The example lies two levels above target/work.
        Files.copy(DIR.resolve("../../example/dmconfig.ini"), DIR.resolve("dmconfig.ini"),
                StandardCopyOption.REPLACE_EXISTING);
        return DIR;
    }
}
