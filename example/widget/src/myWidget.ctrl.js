function MyWidgetCtrl() { this.text = "Hello"; }
