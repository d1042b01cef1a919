class opco {
    String opco;
    boolean op;
    int linum;

    public opco(String s, boolean b, int n){
        opco=s;
        op=b;
        linum=n;
    }
}
