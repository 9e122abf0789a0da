package unnamed;

/**
 * The language resource handed out by LanguageHolder; the strings themselves live in
 * LangRegistry.
 */
public final class LangResource {
}
