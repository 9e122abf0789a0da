package unnamed;

/**
 * Context shared by the decoder for every session; the per-session state is kept in DecoderState.
 */
public final class DecoderContext {
}
