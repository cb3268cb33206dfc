public abstract class PaperTransform {
    
    /**
     * Width values are preferred column widths in pixels for the table that shows these
     * transforms.
     */
    public static final PaperTransform SELECT = new BooleanPaperTransform("Select", 30) {
        public boolean booleanValueFor(Paper aPaper) { return aPaper.isSelected(); }
        public boolean isEditable() { return true; }
        // The only editable transform; the raw value object is handed to the paper as is.
        public void setValueFor(Paper aPaper, Object value) { aPaper.setIsSelected( value ); }
    };

    public static final PaperTransform CHANGED = new BooleanPaperTransform("Changed", 30) {
        public boolean booleanValueFor(Paper aPaper) { return aPaper.isChanged(); }
        public boolean isEditable() { return false; }
        public void setValueFor(Paper aPaper, Object value) { }
    };

    public static final PaperTransform TITLE = new PaperTransform("Title", 250) {
        public Object valueFor(Paper aPaper) { return aPaper.getTitle(); }
    };

    public static final PaperTransform JOURNAL = new PaperTransform("Journal", 100) {
        public Object valueFor(Paper aPaper) { return aPaper.getJournal(); }
    };

    public static final PaperTransform AUTHORS = new PaperTransform("Authors", 100) {
        public Object valueFor(Paper aPaper) { return aPaper.getAuthors(); }
    };
    
    public static final PaperTransform DATE = new PaperTransform("Pub.Date", 70) {
        public Object valueFor(Paper aPaper) {
            PaperDate date = aPaper.getPublicationDate();
            // Missing dates become PaperDate.NULL_DATE so sorting never sees null.
            if ( date != null ) return date;
            return PaperDate.NULL_DATE;
        }
    };

    public static final PaperTransform IMPORT_DATE = new PaperTransform("Import Date", 70) {
        public Object valueFor(Paper aPaper) {
            PaperDate date = aPaper.getDate();
            if ( date != null ) return date;
            return PaperDate.NULL_DATE;
        }
    };

    public static final PaperTransform CITATIONS = new PaperTransform("Citations", 75) {
        public Object valueFor(Paper aPaper) {
            // Boxed so the value is a Comparable for comparableFor and matches valueClass Integer.
            return Integer.valueOf( aPaper.getNumCites() );
        }

        public Class valueClass() {
            return Integer.class;
        }
    };
    
    public static final PaperTransform E_COPY = new PaperTransform("E-Copy", 35) {
        public Object valueFor(Paper aPaper) {
            if ( aPaper.haveElectronicCopy() ) return "Local";
            if ( aPaper.isElectronicCopyAvailable() ) return "Available";
            return "None";
        }
    };

    public static final PaperTransform HAVE_E_COPY = new BooleanPaperTransform("Have E-Copy", 35) {
        public boolean booleanValueFor(Paper aPaper) {
            return aPaper.haveElectronicCopy();
        }
    };

    public static final PaperTransform CATEGORIES = new PaperTransform("Categories", 50) {
        public Object valueFor(Paper aPaper) {
            Categories cats = aPaper.getCategories();
            if ( cats != null ) return cats;
            // Missing categories become Categories.NULL_CATEGORIES so sorting never sees null.
            return Categories.NULL_CATEGORIES;
        }
    };

    public static final PaperTransform E_COPY_AVAILABLE = new BooleanPaperTransform("E-Copy Available", 35) {
        public boolean booleanValueFor(Paper aPaper) {
            return aPaper.isElectronicCopyAvailable();
        }
    };

    private String name;
    private int preferredWidth;

    /**
     * only intended to be called during static initialization.  manages nth instances of transformations
     * and handles their names.
     * 
     * @param aName
     */
    public PaperTransform(String aName, int preferredWidth) {
        super();
        name = aName;
        this.preferredWidth = preferredWidth;
    }

    public String name() { return name; }
    
    public int preferredWidth() { return preferredWidth; }

    /**
     * returns the type of value this transform returns.  must be able to accept objects of this class,
     * or subclasses thereof in setValueFor.
     * 
     * defaults to Object, but likely should be improved if possible (such as to boolean or Number subclasses)
     */
    public Class valueClass() {
        return Object.class;
    }

    /**
     * returns the value of this particular transform as applied to the given paper.
     * 
     * @param aPaper
     * @return
     */
    public abstract Object valueFor( Paper aPaper );
    
    /**
     * returns some Object implementing comparable to compare the value of this transform applied to the given paper
     * against another comparable.
     * 
     * @param aPaper
     * @return
     */
    public Comparable comparableFor( Paper aPaper ) {
        // Subclasses whose value is not Comparable must override this, or the cast fails.
        return (Comparable) valueFor( aPaper );
    }

    public boolean isEditable() { return false; }
    /**
     * sets the value of this transform applied to the given paper.  not required to obey the setting,
     * and in many classes will result in no change or an exception.
     * 
     * @param aPaper
     * @param value
     */
    public void setValueFor(Paper aPaper, Object value) {
        // Read-only transforms keep this default; isEditable reports false for them.
        throw new UnsupportedOperationException("This transform doesn't support setting values" );
    }
    
    private static abstract class BooleanPaperTransform extends PaperTransform {
        public BooleanPaperTransform(String name, int preferredWidth) {
            super(name, preferredWidth);
        }
        /**
         * returns the value of this particular transform as applied to the given paper.
         * 
         * @param aPaper
         * @return
         */
        protected abstract boolean booleanValueFor( Paper aPaper );
        /**
         * returns the value of this particular transform as applied to the given paper.
         * 
         * @param aPaper
         * @return
         */
        public Object valueFor( Paper aPaper ) {
            // The boolean is autoboxed to a Boolean, matching valueClass.
            return booleanValueFor( aPaper );
        }

        public Comparable comparableFor( Paper aPaper ) {
            // Sorting uses ComparableBoolean rather than the value returned by valueFor.
            return ComparableBoolean.valueOf( booleanValueFor( aPaper ) );
        }

        public Class valueClass() {
            return Boolean.class;
        }
    }
    
}
