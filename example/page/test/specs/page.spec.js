describe('myPage', () => {
  it('shows the greeting', () => {
    cy.visit(Cypress.env('DIST_DIR') + '/myPage.json');
  });
});
