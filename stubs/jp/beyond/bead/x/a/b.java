package jp.beyond.bead.x.a;

/**
 * Stand-in for the Bead ad SDK's session setting, which is not part of this project.
 */
public class b {
	public static int continuous;
}
