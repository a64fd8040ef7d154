/*
 * Defines the string vocabulary of a JSON protocol that GameMessageStream exchanges over a Google
 * Cast message channel. Outgoing messages name their action under the top-level key "command", and
 * incoming ones name their kind under "response". Each nested class groups one message's command
 * or response name with the field keys it carries and, where there are any, its allowed values.
 * The same key text appears in several classes, for example "n" and "language", so changing one
 * constant does not change the others.
 */
package com.caltevio.gr8ctz.stream;

@SuppressWarnings("SpellCheckingInspection")
public final class Communication {

    /**
     * GameMessageStream puts the command name under this key in every message it sends.
     */
    public static final String COMMAND = "command";
    /**
     * onMessageReceived dispatches only messages that have this key; any other message is logged
     * at debug level and dropped.
     */
    public static final String RESPONSE = "response";

    public static final class Ping {
        public static final String COMMAND = "ping";
    }

    public static final class Join {
        public static final String COMMAND = "join";
        public static final String LANGUAGE = "language";
        /**
         * Both join variants send Gr8ctzApplication.API_VERSION under this same key text.
         */
        public static final String API_VERSION = "apiVersion";
    }

    public static final class JoinSuccess {
        public static final String RESPONSE = "joinSuccess";
        /**
         * The same key "n" is read as this phone's player number for joinSuccess, but as the
         * number of the player whose turn it is for playSuccess and multiplayerChange.
         */
        public static final String NUMBER = "n";
    }

    public static final class JoinMultiplayer {
        public static final String COMMAND = "joinMultiplayer";
        public static final String LANGUAGE = "language";
        public static final String NAME = "name";
        public static final String API_VERSION = "apiVersion";
    }

    /**
     * The outgoing command and the incoming reply use different names; onMessageReceived maps
     * "serverLeave" to actionLeave.
     */
    public static final class Leave {
        public static final String COMMAND = "leave";
        public static final String RESPONSE = "serverLeave";
    }

    public static final class Play {
        public static final String COMMAND = "play";
        /**
         * play sends the level as a JSON number, while the cities subset goes as a string.
         */
        public static final String LEVEL = "level";
        public static final String LANGUAGE = "language";
        public static final String CITIES_SUBSET = "citiesSubset";
    }

    public static final class PlaySuccess {
        public static final String RESPONSE = "playSuccess";
        public static final String NUMBER = "n";
    }

    public static final class PlayMultiplayerFailed {
        public static final String RESPONSE = "playMultiplayerFailed";
    }

    public static final class MultiplayerChange {
        public static final String RESPONSE = "multiplayerChange";
        public static final String NUMBER = "n";
    }

    public static final class DoWalk {
        public static final String COMMAND = "doWalk";
        /**
         * doWalk does not check the direction, so callers must pass one of the two values below.
         */
        public static final String DIRECTION = "direction";
        public static final String DIRECTION_FORWARD = "forward";
        public static final String DIRECTION_BACKWARD = "backward";
    }

    public static final class DoZoom {
        public static final String COMMAND = "doZoom";
        public static final String DIRECTION = "direction";
        public static final String DIRECTION_IN = "in";
        public static final String DIRECTION_OUT = "out";
    }

    public static final class DoRotate {
        public static final String COMMAND = "doRotate";
        public static final String DIRECTION = "direction";
        public static final String DIRECTION_TOP = "top";
        public static final String DIRECTION_BOTTOM = "bottom";
        public static final String DIRECTION_LEFT = "left";
        public static final String DIRECTION_RIGHT = "right";
    }

    /**
     * This class also holds the outgoing command "doGetActionsState", which doGetActionsState
     * sends; the reply carries the six boolean flags below, with none for the left and right
     * rotations that DoRotate defines.
     */
    public static final class DoActionsResponse {
        public static final String RESPONSE = "doActionsResponse";
        public static final String COMMAND = "doGetActionsState";

        public static final String WALK_FORWARD = "walkForward";
        public static final String WALK_BACKWARD = "walkBackward";
        public static final String ROTATE_TOP = "rotateTop";
        public static final String ROTATE_BOTTOM = "rotateBottom";
        public static final String ZOOM_IN = "zoomIn";
        public static final String ZOOM_OUT = "zoomOut";
    }

    public static final class DoGuess {
        public static final String COMMAND = "doGuess";
        /**
         * doGuess sends the guess as a JSON integer.
         */
        public static final String GUESS = "guess";
    }

    public static final class DoGetGuessList {
        public static final String COMMAND = "doGetGuessList";
    }

    public static final class DoGetGuessListResponse {
        public static final String RESPONSE = "doGetGuessListResponse";
        /**
         * The cities array is copied into a list of strings, so a numeric element such as 5
         * arrives as "5".
         */
        public static final String CITIES = "cities";
    }

    public static final class DoGuessResponse {
        public static final String RESPONSE = "doGuessResponse";
        public static final String TYPE = "type";
        public static final String CITY = "city";
        public static final String CORRECT_COUNT = "correctCount";
        public static final String WRONG_COUNT = "wrongCount";
        public static final String CITIES_COUNT = "citiesCount";
        public static final String SCORE = "score";

        /**
         * onMessageReceived passes the type through as a raw string, so the callback must compare
         * it against these values itself.
         */
        public static final String TYPE_CORRECT = "correct";
        public static final String TYPE_WRONG1 = "wrong1";
        public static final String TYPE_WRONG2 = "wrong2";
        public static final String TYPE_WRONG3 = "wrong3";
    }

    public static final class DoNextCity {
        public static final String COMMAND = "doNextCity";
    }

    public static final class DoGetResults {
        public static final String COMMAND = "doGetResults";
    }

    public static final class DoGetResultsResponse {
        public static final String RESPONSE = "doGetResultsResponse";
        /**
         * DATA is read on every results reply; PLAYERS and RESULTS are read only when the stream
         * is in multiplayer mode, and RESULTS is an object keyed by each name listed in PLAYERS.
         */
        public static final String DATA = "data";
        public static final String PLAYERS = "players";
        public static final String RESULTS = "results";
    }

    public static final class DoDialogHide {
        /**
         * This reply carries no fields besides its name.
         */
        public static final String RESPONSE = "doDialogHide";
    }
}
