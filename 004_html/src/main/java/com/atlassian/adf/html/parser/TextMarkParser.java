/*
 * Applies one text mark, such as code, emphasis or strike, to the text nodes produced from an
 * element's children. It recurses into content nodes so nested text is marked too. Each constant
 * pairs the parser with a mark factory, and the CODE variant first reports the element's code
 * language to the parser's language callback.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.mark.Code;
import com.atlassian.adf.model.mark.Em;
import com.atlassian.adf.model.mark.Strike;
import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.mark.SubSup;
import com.atlassian.adf.model.mark.Underline;
import com.atlassian.adf.model.mark.type.TextMark;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.util.Cast;

import java.util.function.Supplier;
import java.util.stream.Stream;

import org.jsoup.nodes.Element;

/**
 * Marks any top-level text down to any nested text nodes.
 */
class TextMarkParser implements ElementParser {
    /**
     * The language callback runs right away when parse is called, before any child is parsed or
     * marked.
     */
    static final TextMarkParser CODE = new TextMarkParser(Code::code) {
        @Override
        public Stream<? extends Node> parse(HtmlParser htmlParser, Element html) {
            // report the code language before marking the text
            CodeBlockParser.getLanguage(html).ifPresent(htmlParser.languageCallback());
            return super.parse(htmlParser, html);
        }
    };
    static final TextMarkParser CODE_WITHOUT_LANG = new TextMarkParser(Code::code);
    static final TextMarkParser EM = new TextMarkParser(Em::em);
    static final TextMarkParser STRIKE = new TextMarkParser(Strike::strike);
    static final TextMarkParser STRONG = new TextMarkParser(Strong::strong);
    static final TextMarkParser SUB = new TextMarkParser(SubSup::sub);
    static final TextMarkParser SUP = new TextMarkParser(SubSup::sup);
    static final TextMarkParser UNDERLINE = new TextMarkParser(Underline::underline);

    private final Supplier<TextMark> markFactory;

    TextMarkParser(Supplier<TextMark> markFactory) {
        this.markFactory = markFactory;
    }

    @Override
    public Stream<? extends Node> parse(HtmlParser htmlParser, Element html) {
        return decorate(htmlParser.parseChildren(html));
    }

    Stream<? extends Node> decorate(Stream<? extends Node> children) {
        return decorate(children, markFactory);
    }

    static Stream<? extends Node> decorate(Stream<? extends Node> children, Supplier<TextMark> markFactory) {
        // peek is lazy, so marks are applied only while the returned stream is being consumed. The
        // factory is invoked once for each text node it reaches.
        return children.peek(node -> decorate(node, markFactory));
    }

    static void decorate(com.atlassian.adf.model.node.Node node, Supplier<TextMark> markFactory) {
        if (node instanceof Text text) {
            text.markIfAllowed(markFactory.get());
        } else if (node instanceof ContentNode) {
            // Content nodes recurse into every child, while nodes that are neither text nor
            // content nodes stay unmarked.
            final ContentNode<?, ?> contentNode = (ContentNode<?, ?>) Cast.unsafeCast(node);
            for (Node child : contentNode.content()) {
                decorate(child, markFactory);
            }
        }

    }
}
