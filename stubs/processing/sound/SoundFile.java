// Stand-in for the Processing Sound library, which is not served here: the sketch only declares fields of it.
package processing.sound;

/**
 * Empty, unlike the library's SoundFile.
 */
public class SoundFile {
}
