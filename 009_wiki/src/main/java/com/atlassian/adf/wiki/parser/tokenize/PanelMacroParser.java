/*
 * Handles the wiki panel macro as paired markup through CommonMacroParser, which hands the
 * attribute text and the body to rawContentProcessor. The body is parsed and normalized, then
 * packed into panels of the type chosen from the attributes. A title block goes first when a title
 * attribute is given.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Panel;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.type.PanelContent;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.TextParser;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.utils.Attrs;
import com.atlassian.adf.wiki.parser.utils.PanelTypeUtil;
import com.atlassian.adf.wiki.parser.utils.Title;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PanelMacroParser
{
    private static final CommonMacroParser.MacroOption PANEL = new CommonMacroParser.MacroOption( "panel", CommonMacroParser.Style.PAIRED_MARKUP, PanelMacroParser::rawContentProcessor );

    public static Token parse( String input, int position, Context context )
    {
        return CommonMacroParser.commonMacro( input, position, context, PANEL );
    }

    private static Token rawContentProcessor(String rawAttrs, String rawContent, int length, Context context)
    {
        List<Node> output = new ArrayList<>();
        Map<String, String> parsedAttrs = Attrs.parseAttrs(rawAttrs);
        Panel.PanelType panelType = PanelTypeUtil.getPanelType(parsedAttrs);
        List<Node> parsedContent = TextParser.textParser(rawContent, context).parse();

        List<Node> normalizedContent = Normalize.normalizeNodes(parsedContent, context);
        List<PanelContent> contentBuffer = new ArrayList<>();

        String title = parsedAttrs.get("title");
        if (title != null)
        {
            contentBuffer.add(Title.title(title));
        }

        // Nodes that cannot sit in a panel close the current panel and are emitted between panels,
        // so with a title, [p1, X, p2] becomes [panel(title, p1), X, panel(p2)]; only the first
        // panel gets the title.
        for (Node n: normalizedContent)
        {
            if (n instanceof PanelContent)
            {
                contentBuffer.add((PanelContent) n);
            }
            else
            {
                output.add(panel(panelType, contentBuffer));
                output.add(n);
                contentBuffer = new ArrayList<>();
            }
        }
        if (!contentBuffer.isEmpty())
        {
            output.add(panel(panelType, contentBuffer));
        }
        // An empty body with no title still yields one INFO panel, whatever type the attributes
        // named.
        if (output.isEmpty())
        {
            output.add(panel(Panel.PanelType.INFO, Collections.emptyList()));
        }

        return new Token.NodeToken(length, output);
    }

    private static Panel panel( Panel.PanelType panelType, List<PanelContent> content )
    {
        final Panel panelNode = Panel.panel( panelType );
        // An empty panel, such as one closed by a leading non-panel node, gets one empty
        // paragraph.
        if ( content.isEmpty() )
        {
            panelNode.content( Paragraph.p() );
        }
        else
        {
            panelNode.content( content );
        }
        return panelNode;
    }
}
