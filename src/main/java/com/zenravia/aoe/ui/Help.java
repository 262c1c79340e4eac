/*
 * Shows the help layout and turns the phrase "More clear tips from #slack" in the more text view
 * into a link to a Slack article on Android notifications, picking its regional path from the
 * device language when onCreate runs.
 */
package com.zenravia.aoe.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import com.zenravia.aoe.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Help extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        final var textView = (TextView) findViewById(R.id.more);
        // Points the link at the localized help article where one exists
        final Linkify.TransformFilter filter = (match, url) -> {
            // Only the language part is checked, so a Portugal locale also gets the pt-br path.
            final var languageCode = Locale.getDefault().getLanguage();
            final String postfix;
            switch (languageCode) {
                case "ja":
                    postfix = "intl/ja-jp/";
                    break;
                case "de":
                    postfix = "intl/de-de/";
                    break;
                case "fr":
                    postfix = "intl/fr-fr/";
                    break;
                case "pt":
                    postfix = "intl/pt-br/";
                    break;
                case "es":
                    postfix = "intl/es-es/";
                    break;
                default:
                    postfix = "";
            }
            return "https://slack.com/" + postfix + "help/articles/360001562747-Known-issues-with-Android-notifications";
        };
        // An empty scheme leaves the filter's URL unchanged. The null match filter links every
        // occurrence of the phrase, and no link is added if the phrase is absent.
        Linkify.addLinks(textView, Pattern.compile("More clear tips from #slack"), "", null, filter);
    }

}
