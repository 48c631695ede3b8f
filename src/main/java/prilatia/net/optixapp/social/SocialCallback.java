package prilatia.net.optixapp.social;

/**
 * Told of a social sign-in's outcome. The sign-in flow of this project calls none of it yet.
 */
public interface SocialCallback {
}
