package com.atlassian.adf.model.mark;

/**
 * Identifies a kind of {@link Mark}.
 * <p>
 * Obtain the MarkKey for a mark type by calling one of the functions in this interface. For
 * example to get the MarkKey for a {@linkplain Strong Strong} mark, use the following:
 *
 * <pre><code>MarkKey strong = MarkKey.strong();</code></pre>
 */
public interface MarkKey {

    /**
     * Returns the MarkKey for {@linkplain Alignment Alignment} marks.
     *
     * @return the MarkKey
     */
    static MarkKey alignment() {
        // Each accessor returns a constant held by the mark class, so repeated calls return the
        // same instance. Those keys can be compared with a mark's markKey(). Fragment has no
        // accessor because its key depends on its localId; take that key from the mark's markKey()
        // instead.
        return Alignment.MARK_KEY;
    }

    /**
     * Returns the MarkKey for {@linkplain Border Border} marks.
     *
     * @return the MarkKey
     */
    static MarkKey border() {
        return Border.MARK_KEY;
    }

    /**
     * Returns the MarkKey for {@linkplain Breakout Breakout} marks.
     *
     * @return the MarkKey
     */
    static MarkKey breakout() {
        return Breakout.MARK_KEY;
    }

    /**
     * Returns the MarkKey for {@linkplain Code Code} marks.
     *
     * @return the MarkKey
     */
    static MarkKey code() {
        return Code.MARK_KEY;
    }

    /**
     * Returns the MarkKey for {@linkplain DataConsumer DataConsumer} marks.
     *
     * @return the MarkKey
     */
    static MarkKey dataConsumer() {
        return DataConsumer.MARK_KEY;
    }

    /**
     * Returns the MarkKey for {@linkplain Em Em} marks.
     *
     * @return the MarkKey
     */
    static MarkKey em() {
        return Em.MARK_KEY;
    }

    /**
     * Returns the MarkKey for {@linkplain Indentation Indentation} marks.
     *
     * @return the MarkKey
     */
    static MarkKey indentation() {
        return Indentation.MARK_KEY;
    }

    /**
     * Returns the MarkKey for {@linkplain Link Link} marks.
     *
     * @return the MarkKey
     */
    static MarkKey link() {
        return Link.MARK_KEY;
    }

    /**
     * Returns the MarkKey for {@linkplain Strike Strike} marks.
     *
     * @return the MarkKey
     */
    static MarkKey strike() {
        return Strike.MARK_KEY;
    }

    /**
     * Returns the MarkKey for {@linkplain Strong Strong} marks.
     *
     * @return the MarkKey
     */
    static MarkKey strong() {
        return Strong.MARK_KEY;
    }

    /**
     * Returns the MarkKey for {@linkplain SubSup SubSup} marks.
     *
     * @return the MarkKey
     */
    static MarkKey subsup() {
        return SubSup.MARK_KEY;
    }

    /**
     * Returns the MarkKey for {@linkplain TextColor TextColor} marks.
     *
     * @return the MarkKey
     */
    static MarkKey textColor() {
        return TextColor.MARK_KEY;
    }

    /**
     * Returns the MarkKey for {@linkplain Underline Underline} marks.
     *
     * @return the MarkKey
     */
    static MarkKey underline() {
        return Underline.MARK_KEY;
    }
}
