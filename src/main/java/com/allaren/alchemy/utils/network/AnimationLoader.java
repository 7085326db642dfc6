/*
 * Builds a view Animation from an XML animation resource by walking it with a pull parser.
 * loadAnimation opens the resource, hands it to the recursive parser and closes it in every case,
 * returning null on any failure. The parser maps set, alpha, scale, rotate and translate tags to
 * the platform classes and loads any other tag name as a class through reflection. For a set it
 * recurses, and each child is added to that set.
 */
package com.allaren.alchemy.utils.network;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;
import java.lang.reflect.Constructor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnimationLoader
{

    public static Animation loadAnimation(Context context, int id)
    {
        XmlResourceParser parser = null;
        try
        {
            parser = context.getResources().getAnimation(id);
            return parseAnimation(context, parser);
        }
        catch (Exception e)
        {
            // Resource, parse and unknown-tag errors all end here, and the caller gets null.
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (parser != null)
                parser.close();
        }
    }

    private static Animation parseAnimation(Context context, XmlPullParser parser)
            throws IOException, XmlPullParserException
    {
        // The attribute set reads from the parser's current position, so each constructor below
        // sees the attributes of the tag being handled.
        return parseAnimation(context, parser, null, Xml.asAttributeSet(parser));
    }

    private static Animation parseAnimation(Context context, XmlPullParser parser, AnimationSet parent, AttributeSet attributeSet)
            throws IOException, XmlPullParserException
    {
        // The loop ends at the end tag at the starting depth or at the end of the document. For
        // the top call that is the document end; for a set it is the set's own end tag.
        int depth = parser.getDepth();
        Animation animation = null;

        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT)
        {
            if (type == XmlPullParser.START_TAG)
            {
                String name = parser.getName();
                if ("set".equals(name))
                {
                    animation = new AnimationSet(context, attributeSet);
                    // The nested call consumes the set's children up to its end tag and adds each
                    // one to the set. Its return value is not needed because animation already
                    // holds the set.
                    parseAnimation(context, parser, (AnimationSet) animation, attributeSet);
                }
                else if ("alpha".equals(name))
                {
                    animation = new AlphaAnimation(context, attributeSet);
                }
                else if ("scale".equals(name))
                {
                    animation = new ScaleAnimation(context, attributeSet);
                }
                else if ("rotate".equals(name))
                {
                    animation = new RotateAnimation(context, attributeSet);
                }
                else if ("translate".equals(name))
                {
                    animation = new TranslateAnimation(context, attributeSet);
                }
                else
                {
                    try
                    {
                        // Any other tag name must be a fully qualified Animation class with a
                        // (Context, AttributeSet) constructor.
                        Constructor ctor = Class.forName(name).getConstructor(Context.class, AttributeSet.class);
                        animation = (Animation) ctor.newInstance(context, attributeSet);
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException("Unknown animation name: " + parser.getName() + " error:" + e.getMessage());
                    }
                }

                if (parent != null)
                {
                    parent.addAnimation(animation);
                }
            }
        }

        // Returns the last animation created in this loop, or null if no start tag was seen.
        return animation;
    }
}
