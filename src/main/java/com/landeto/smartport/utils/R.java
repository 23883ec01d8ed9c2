package com.landeto.smartport.utils;

public final class R {
	public static Object anim;

	public static final class attr {
	public final static int hasShadow = 0x7f010000;
    public final static int progressColor = 0x7f010001;
    public final static int backgroundColor = 0x7f010002;
    public final static int title = 0x7f010003;
    public final static int titleColor = 0x7f010004;
    public final static int subtitle = 0x7f010005;
    public final static int subtitleColor = 0x7f010006;
    public final static int strokeWidth = 0x7f010007;
}

public static final class drawable {
    public final static int ic_launcher = 0x7f020000;
}

public static final class layout {
    public final static int activity_main = 0x7f030000;
}

public static final class dimen {
    public final static int activity_horizontal_margin = 0x7f050000;
    public final static int activity_vertical_margin = 0x7f050001;
}

public static final class string {
    public final static int app_name = 0x7f060000;
    public final static int action_settings = 0x7f060001;
    public final static int hello_world = 0x7f060002;

}

public static final class style {
    public final static int AppBaseTheme = 0x7f070000;

    public final static int AppTheme = 0x7f070001;

        public final static int Widget = 0x7f070002;

        public final static int Widget_ProgressBar_CircularProgressBar = 0x7f070003;

        public final static int Widget_ProgressBar_Holo_CircularProgressBar = 0x7f070004;

}

public static final class menu {
    public final static int main = 0x7f080000;
}

public static final class id {
    public final static int circularprogressbar1 = 0x7f090000;
    public final static int circularprogressbar2 = 0x7f090001;
    public final static int circularprogressbar3 = 0x7f090002;
    public final static int circularprogressbar4 = 0x7f090003;
    public final static int action_settings = 0x7f090004;
}

public static final class color {
	public final static int circular_progress_default_progress = 0x7f040000;
    public final static int circular_progress_default_background = 0x7f040001;
    public final static int circular_progress_default_title = 0x7f040002;
    public final static int circular_progress_default_subtitle = 0x7f040003; 

}


	
    public static final class styleable {
        /**
         * Position of the attributes in attrs
         */
        public final static int CircularProgressBar_hasShadow = 0;
        public final static int CircularProgressBar_progressColor = 1;
        public final static int CircularProgressBar_backgroundColor = 2;
        public final static int CircularProgressBar_title = 3;
        public final static int CircularProgressBar_titleColor = 4;
        public final static int CircularProgressBar_subtitle = 5;
        public final static int CircularProgressBar_subtitleColor = 6;
        public final static int CircularProgressBar_strokeWidth = 7;

        /**
         * Custom Circular ProgressBar attributes
         */
        public final static int[] CircularProgressBar = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 
            0x7f010005, 0x7f010006, 0x7f010007
        };
    }
	
}
