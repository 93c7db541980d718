package mx.solvara.profamily;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
